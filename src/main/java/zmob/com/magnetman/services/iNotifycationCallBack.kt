/*
 * Shows a titled message, with a separate method for errors.
 */
package zmob.com.magnetman.services

interface iNotifycationCallBack {
    fun showMessage(title:String,message:String)
    fun showErrorMessage(title:String,message:String)
  }
