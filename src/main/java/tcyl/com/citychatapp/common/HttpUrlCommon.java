/*
 * Holds the API base that request paths are appended to, plus a separate upload host.
 */
package tcyl.com.citychatapp.common;

public class HttpUrlCommon {


	public static final String XIANG_QI_GEN = "http://api.chatservice.example";
	public static final String QINIU_UP = "http://upload.qiniu.com";
	
	
}
