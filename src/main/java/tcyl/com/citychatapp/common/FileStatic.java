/*
 * Paths under the external storage root for app files, cache and the voice introduction directory,
 * fixed once at class load. Each ends in "/", so a file name can be appended directly.
 */
package tcyl.com.citychatapp.common;

import android.os.Environment;

public class FileStatic {
	public final static String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/tycl/file/";
	public final static String FILE_CACHE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/tycl/cache/";
	public final static String MY_VOICE_INTRODUCE=Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/tycl/";
}
