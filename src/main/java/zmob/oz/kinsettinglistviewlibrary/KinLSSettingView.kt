/*
 * A settings row that inflates its own layout into this RelativeLayout and styles the child views
 * from XML attributes. On the right it shows an icon, text, a checkbox or a switch. The
 * constructor must run three steps in order: initView binds the lateinit children, getCustomStyle
 * writes attributes straight into those children, and switchRightStyle applies the mRightStyle
 * value that the attribute pass recorded. A tap on the root goes to clickOn. For the plain styles
 * it reports mChecked to the listener. For the checkbox and switch it toggles the control, whose
 * change listener then reports the new state.
 */
package zmob.oz.kinsettinglistviewlibrary

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class KinLSSettingView : RelativeLayout {

    private lateinit var mRootLayout: RelativeLayout
    private lateinit var mUnderLine: View
    private lateinit var mIvLeftIcon: ImageView
    private lateinit var mIvRightIcon: ImageView
    private lateinit var mRightLayout: FrameLayout
    private lateinit var mRightIcon_switch: SwitchCompat
    private lateinit var mRightIcon_check: AppCompatCheckBox
    private lateinit var mView: View
    private lateinit var mTvLeftText: TextView
    private lateinit var mTvRightText: TextView
    private lateinit var mTvLeftSubText: TextView

    private var mLeftText: String? = null
    private var mTextSize: Int = 0
    private var mTextColor: Int = 0
    private var mUnderLineWidth: Int = 0
    private var mUnderLineColor: Int = 0
    private var mLeftIcon: Drawable? = null
    private var mLeftIconSzie: Int = 0

    private var mRightIcon: Drawable? = null
    private var mRightTextSize: Float = 0.toFloat()
    private var mRightTextColor: Int = 0
    private var mRightStyle: Int = 0

    private var mLSubText: String? = null
    private var mUnderLineSlideMargin: Int = 0
    /**
     * 根布局左右缩进的大小
     */
    private var mRootLayoutSlideMargin: Int = 0

    private var mLeftSubTextSize: Float = 0.toFloat()
    private var mLeftSubTextColor: Int = 0
    private var mOnLSettingItemClick: OnLSettingItemClick? = null
    private var mChecked: Boolean = false

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * The order is required: the attribute pass touches the lateinit views, which would throw if
     * they were not bound yet, and switchRightStyle needs mRightStyle, which only the attribute
     * pass sets.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
        getCustomStyle(context, attrs)
        switchRightStyle(mRightStyle)

        mRootLayout.setOnClickListener { this.clickOn() }
        // Both listeners pass the control's new state to the callback, so any change of checked
        // state reaches it, including the toggle done in clickOn and a value change from
        // setRightWitch.
        mRightIcon_check.setOnCheckedChangeListener { buttonView, isChecked -> if (mOnLSettingItemClick != null) mOnLSettingItemClick!!.click(isChecked) }
        mRightIcon_switch.setOnCheckedChangeListener { buttonView, isChecked -> if (mOnLSettingItemClick != null) mOnLSettingItemClick!!.click(isChecked) }
    }

    /**
     * Until this is called, taps only toggle the checkbox or switch and nothing is reported.
     */
    fun setmOnLSettingItemClick(mOnLSettingItemClick: OnLSettingItemClick) {
        this.mOnLSettingItemClick = mOnLSettingItemClick
    }

    /**
     * Receives the checked state: the toggled control's new state for the check and switch styles,
     * and mChecked for the other two.
     */
    fun interface OnLSettingItemClick {
        fun click(isChecked: Boolean)
    }

    /**
     * 获得自定义的样式
     */
    fun getCustomStyle(context: Context, attrs: AttributeSet?) {
        /**
         * 获得我们所定义的自定义样式属性
         */

        val ta = context.obtainStyledAttributes(attrs, R.styleable.KinSettingView)
        // Only the attribute indices returned by getIndex are visited, so views keep their layout
        // defaults for attributes not given in XML.
        val n = ta.indexCount
        for (i in 0 until n) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.KinSettingView_leftText -> {
                    mLeftText = ta.getString(attr)
                    mTvLeftText.text = mLeftText
                }
                R.styleable.KinSettingView_leftIcon -> {
                    mLeftIcon = ta.getDrawable(attr)
                    if (mLeftIcon != null) {
                        mIvLeftIcon.setImageDrawable(mLeftIcon)
                        mIvLeftIcon.visibility = View.VISIBLE
                    }
                }
                R.styleable.KinSettingView_leftIconSize -> {
                    // getDimension returns pixels, and the cast truncates them. The same size goes
                    // into both width and height, so the icon is square.
                    mLeftIconSzie = ta.getDimension(attr, 16f).toInt()

                    val leftIconParams = mIvLeftIcon.layoutParams as RelativeLayout.LayoutParams
                    leftIconParams.height = mLeftIconSzie
                    leftIconParams.width = mLeftIconSzie
                    mIvLeftIcon.layoutParams = leftIconParams
                }
                R.styleable.KinSettingView_leftTextMarginLeft -> {
                    val leftMargin = ta.getDimension(attr, 8f).toInt()
                    val leftTextParams = mTvLeftText.layoutParams as RelativeLayout.LayoutParams
                    leftTextParams.leftMargin = leftMargin
                    mTvLeftText.layoutParams = leftTextParams
                }
                R.styleable.KinSettingView_rightIcon -> {
                    mRightIcon = ta.getDrawable(attr)
                    mIvRightIcon.setImageDrawable(mRightIcon)
                }
                R.styleable.KinSettingView_LtextSize -> {
                    // The attribute is read as a plain float, and the textSize setter treats it as
                    // sp, so a value of 16 gives 16sp text.
                    val textsize = ta.getFloat(attr, 16f)
                    mTvLeftText.textSize = textsize
                }
                R.styleable.KinSettingView_LtextColor -> {
                    mTextColor = ta.getColor(attr, -0x333334)
                    mTvLeftText.setTextColor(mTextColor)
                }
                // This is only recorded here; switchRightStyle applies it after the loop.
                R.styleable.KinSettingView_rightStyle -> mRightStyle = ta.getInt(attr, RIGHT_STYLE_DEFAULT)
                R.styleable.KinSettingView_isShowUnderLine -> {
                    val isShow = ta.getBoolean(attr, true)
                    if (!isShow) mUnderLine.visibility = View.GONE
                }
                R.styleable.KinSettingView_isShowRightText -> {
                    val isShow = ta.getBoolean(attr, false)
                    if (isShow) mTvRightText.visibility = View.VISIBLE
                }
                R.styleable.KinSettingView_rightText -> mTvRightText.text = ta.getString(attr)
                R.styleable.KinSettingView_rightTextSize -> {
                    mRightTextSize = ta.getFloat(attr, 14f)
                    mTvRightText.textSize = mRightTextSize
                }
                R.styleable.KinSettingView_rightTextColor -> {
                    mRightTextColor = ta.getColor(attr, -0x1000000)
                    mTvRightText.setTextColor(mRightTextColor)
                }
                // Which right-hand view gets the margin depends on mRightStyle at this moment. If
                // rightStyle has not been visited yet in this loop, mRightStyle is still 0, and
                // the margin goes to mRightLayout even for the text style.
                R.styleable.KinSettingView_slide_Margin -> {
                    mRootLayoutSlideMargin = ta.getDimension(attr, 15f).toInt()
                    val leftIconParams = mIvLeftIcon.layoutParams as RelativeLayout.LayoutParams
                    // The left margin goes on the left icon, and the right margin on whichever
                    // right view the branch below picks.
                    leftIconParams.setMargins(mRootLayoutSlideMargin, 0, 0, 0)
                    mIvLeftIcon.layoutParams = leftIconParams

                    if (mRightStyle == RIGHT_STYLE_TEXT) {
                        val rightTextParams = mTvRightText.layoutParams as RelativeLayout.LayoutParams
                        rightTextParams.rightMargin = mRootLayoutSlideMargin
                        mTvRightText.layoutParams = rightTextParams
                    } else {
                        val rightLayoutParams = mRightLayout.layoutParams as RelativeLayout.LayoutParams
                        rightLayoutParams.rightMargin = mRootLayoutSlideMargin
                        mRightLayout.layoutParams = rightLayoutParams
                    }
                }
                R.styleable.KinSettingView_lSubtextSize -> {
                    mLeftSubTextSize = ta.getFloat(attr, 12f)
                    mTvLeftSubText.textSize = mLeftSubTextSize
                }
                R.styleable.KinSettingView_lSubtextColor -> {
                    mLeftSubTextColor = ta.getColor(attr, -0x777778)
                    mTvLeftSubText.setTextColor(mLeftSubTextColor)
                }
                R.styleable.KinSettingView_leftSubText -> {
                    mLSubText = ta.getString(attr)
                    mTvLeftSubText.text = mLSubText
                }
                R.styleable.KinSettingView_underLineColor -> {
                    mUnderLineColor = ta.getColor(attr, -0x777778)
                    mUnderLine.setBackgroundColor(mUnderLineColor)
                }
                // Despite the name, this sets the line's height, which is its thickness. For
                // example, 1.5 pixels truncates to 1.
                R.styleable.KinSettingView_underLineWidth -> {
                    mUnderLineWidth = ta.getDimension(attr, 1f).toInt()
                    val underLineParams = mUnderLine.layoutParams as RelativeLayout.LayoutParams
                    underLineParams.height = mUnderLineWidth
                    mUnderLine.layoutParams = underLineParams
                }
                R.styleable.KinSettingView_isShowLSubText -> {
                    val isShow = ta.getBoolean(attr, false)
                    if (isShow) mTvLeftSubText.visibility = View.VISIBLE
                }
                R.styleable.KinSettingView_underline_Slide_Margin -> {
                    mUnderLineSlideMargin = ta.getDimension(attr, 60f).toInt()
                    val underLineParams = mUnderLine.layoutParams as RelativeLayout.LayoutParams
                    // Only the left margin is set, so the underline is indented on the left and
                    // still reaches the right edge.
                    underLineParams.setMargins(mUnderLineSlideMargin, 0, 0, 0)
                    mUnderLine.layoutParams = underLineParams
                }
            }
        }
        // Releases the typed array after the loop. Attribute values must not be read from ta past
        // this point.
        ta.recycle()
    }

    /**
     * 切换右边样式
     */
    private fun switchRightStyle(rightStyle: Int) {
        // A rightStyle value outside 0 to 3 matches no branch, so all right-hand views keep the
        // visibility given in the layout.
        when (rightStyle) {
            RIGHT_STYLE_DEFAULT -> {
                mIvRightIcon.visibility = View.VISIBLE
                mRightIcon_check.visibility = View.GONE
                mRightIcon_switch.visibility = View.GONE
            }

            RIGHT_STYLE_TEXT -> {
                // INVISIBLE keeps the layout's space, and the width is forced to 38 raw pixels,
                // not dp. This keeps a fixed gap at the right end next to the text.
                mRightLayout.visibility = View.INVISIBLE
                mRightLayout.layoutParams.width = 38
            }

            RIGHT_STYLE_CHECK -> {
                mIvRightIcon.visibility = View.GONE
                mRightIcon_check.visibility = View.VISIBLE
                mRightIcon_switch.visibility = View.GONE
            }

            RIGHT_STYLE_SWITCH -> {
                mIvRightIcon.visibility = View.GONE
                mRightIcon_check.visibility = View.GONE
                mRightIcon_switch.visibility = View.VISIBLE
            }
        }
    }

    private fun initView(context: Context) {
        // Because this view is passed as the root, the inflated children are attached to it, and
        // the returned view is this view itself.
        mView = View.inflate(context, R.layout.item_setting, this)

        mRootLayout = mView.findViewById(R.id.rootLayout)
        mUnderLine = mView.findViewById(R.id.underline)
        mTvLeftText = mView.findViewById(R.id.tv_lefttext)
        mTvLeftSubText = mView.findViewById(R.id.tv_leftsubtext)

        mTvRightText = mView.findViewById(R.id.tv_righttext)

        mIvLeftIcon = mView.findViewById(R.id.iv_lefticon)
        mIvRightIcon = mView.findViewById(R.id.iv_righticon)
        mRightLayout = mView.findViewById(R.id.rightlayout)
        mRightIcon_check = mView.findViewById(R.id.rightcheck)
        mRightIcon_switch = mView.findViewById(R.id.rightswitch)
    }

    /**
     * 当根布局被点击，执行的方法
     */
    fun clickOn() {
        // In these styles nothing toggles, and mChecked is only updated in the two branches below,
        // so the listener gets whatever mChecked currently holds.
        when (mRightStyle) {
            RIGHT_STYLE_DEFAULT, RIGHT_STYLE_TEXT -> if (mOnLSettingItemClick != null) mOnLSettingItemClick!!.click(mChecked)

            RIGHT_STYLE_CHECK -> {
                // The callback is not called here: changing isChecked fires the checkbox's change
                // listener set in the constructor, which reports the new state once.
                mRightIcon_check.isChecked = !mRightIcon_check.isChecked
                // Read back from the control so that mChecked matches what is shown.
                mChecked = mRightIcon_check.isChecked
            }

            RIGHT_STYLE_SWITCH -> {
                // Same as the checkbox branch: the switch's change listener delivers the callback,
                // and mChecked copies the new state.
                mRightIcon_switch.isChecked = !mRightIcon_switch.isChecked
                mChecked = mRightIcon_switch.isChecked
            }
        }
    }

    /**
     * 获得根布局
     */
    fun getmRootLayout(): RelativeLayout? {
        // Declared nullable but always returns the bound root, which initView sets during
        // construction.
        return mRootLayout
    }

    /**
     * Overrides any leftText attribute applied during construction.
     */
    fun setLeftText(info: String) {
        mTvLeftText.text = info
    }

    /**
     * This sets only the text. The sub-text stays hidden unless isShowLSubText was true.
     */
    fun setLeftSubText(info: String) {
        mTvLeftSubText.text = info
    }

    /**
     * This sets only the text. The right text stays hidden unless isShowRightText was true.
     */
    fun setRightText(info: String) {
        mTvRightText.text = info
    }

    fun setRightWitch(value: Boolean) {
        // If the value differs from the current state, the switch's change listener fires and the
        // callback is told. mChecked is not touched here, but clickOn re-reads the switch before
        // storing it.
        mRightIcon_switch.isChecked = value
    }

    /**
     * These integers are compared with the value read from the rightStyle attribute and decide the
     * branch in both switchRightStyle and clickOn.
     */
    companion object {

        /**
         * 显示图标
         */
        private val RIGHT_STYLE_DEFAULT = 0

        /**
         * 显示文本信息
         */
        private val RIGHT_STYLE_TEXT = 1

        /**
         * 带有复选框
         */
        private val RIGHT_STYLE_CHECK = 2

        /**
         * 带有开关按钮
         */
        private val RIGHT_STYLE_SWITCH = 3
    }
}
