package proj.unions.general;

import com.loopj.android.http.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

public class StringDrivespac {

	/**
	 * Deflates the UTF-8 bytes of str and gives them as Base64 on one line.
	 */
	public static String create(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(str.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
