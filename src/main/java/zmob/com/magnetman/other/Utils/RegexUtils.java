/*
 * Static helpers that spot, pull out and sort download links (magnet, thunder, ed2k, ftp, http) in
 * single strings or HTML text. They share no state: findDownloadable scans text, isDownloadableUrl
 * judges one link, and downloadUrlType maps a link to a TaskType.
 */
package zmob.com.magnetman.other.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType;

public class RegexUtils {
	public static boolean isTrueURL(String urlStr)
	{
	    Pattern p = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");  
	    Matcher matcher = p.matcher(urlStr);  
	    return matcher.matches();  
	}
	public static Boolean isDownloadableUrl(String url) {
		if(null != url && !url.isEmpty()) {
			// Lowercasing makes the checks case-insensitive; only plain http, not https, counts
			// for .torrent and video endings.
			String lower = url.toLowerCase();
			
			if(lower.startsWith("thunder://")) {
				return true;
			}else if(lower.startsWith("ed2k://")) {
				return true;
			}else if(lower.startsWith("magnet:")) {
				return true;
			}else if(lower.startsWith("ftp://")) {
				return true;
			}else if(lower.startsWith("http://") && lower.endsWith(".torrent")) {
				return true;
			}else if(lower.startsWith("xunleiapp://")) {
				return true;
			}else if(lower.startsWith("http://") && (lower.endsWith(".mkv") || lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".rm") || lower.endsWith(".rmvb")
					|| lower.endsWith(".flv") || lower.endsWith(".wmv") || lower.endsWith(".mpg") || lower.endsWith(".avi") || lower.endsWith(".vob") || lower.endsWith(".swf"))) {
				return true;
			}
		}
		return false;
	}

	
	
	//从xunlei下载专用字符串里提取出真正的downloadurl
	public static String findXunleiAppDownload(String text) {
		// The class excludes '(', '&' and ')', so a match stops at the next query separator.
		String regex = "thunder" + "[^(&)]*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		String xunleiUrl = "";
		while(m.find()) {
			// Each find overwrites the result, so the last thunder link wins; with none, an empty
			// string is returned.
			xunleiUrl = m.group(0);
		}
		
		return xunleiUrl.replace("%3A%2F%2F", "://").replace("%3D%3D", "==");
	}
	public static  List<String> findDownloadable(String text) {
		// Unescaping ampersands first makes links found in markup equal their plain forms.
		text = text.replace("&amp;", "&");
		List<String> ret = new ArrayList<String>();
		String str;
		String REGEX;
		Pattern r;
		Matcher m;
		
		//magnet url检查
		REGEX = "magnet:\\?xt=urn:btih:[^((\\\")(<))]*";
		// Each class excludes '(', ')', '"' and '<', so a link ends at a closing quote or tag;
		// contains() keeps only the first copy, in magnet, thunder, ed2k, ftp order.
		r = Pattern.compile(REGEX);
		m = r.matcher(text);
		while(m.find()) {
			str = m.group(0);
			if(!ret.contains(str)) {
				ret.add(str);
			}
		}
		
		//thunder url
		REGEX = "thunder://[^((\\\")(<))]*";
		r = Pattern.compile(REGEX);
		m = r.matcher(text);
		while(m.find()) {
			str = m.group(0);
			if(!ret.contains(str)) {
				ret.add(str);
			}
		}

		
		//ed2k
		REGEX = "ed2k://[^((\\\")(<))]*";
		r = Pattern.compile(REGEX);
		m = r.matcher(text);
		while(m.find()) {
			str = m.group(0);
			if(!ret.contains(str)) {
				ret.add(str);
			}
		}
		
		//ftp
		REGEX = "ftp://[^((\\\")(<))]*";
		r = Pattern.compile(REGEX);
		m = r.matcher(text);
		while(m.find()) {
			str = m.group(0);
			if(!ret.contains(str)) {
				ret.add(str);
			}
		}
		
		
		
		return ret;
	}
	
	public static String getDomin(String url) {
		try {
			// A malformed or unknown-protocol URL makes the constructor throw, which yields null.
			URL tmp = new URL(url);
			return tmp.getHost();
		} catch (Exception e) {
			return null;
		}

	}
	
	public static TaskType downloadUrlType(String url) {
		if(url.startsWith("magnet:?")) {
			return TaskType.MAGANT;
		}
		
		if(url.startsWith("thunder://")) {
			return TaskType.THUNDER;
		}
		
		if(url.startsWith("ed2k://")) {
			return TaskType.ED2K;
		}
		
		if((url.startsWith("http") || url.startsWith("https")) && url.contains(".torrent")) {
			return TaskType.TORRENT;
		}
		
		if(url.startsWith("ftp://")) {
			return TaskType.FTP;
		}
		
		if(url.startsWith("http://")) {
			return TaskType.HTTP;
		}
		
		return TaskType.UNKOWN;
	}
    
}
