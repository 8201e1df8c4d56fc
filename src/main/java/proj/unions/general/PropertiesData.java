package proj.unions.general;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings of assets/config.properties.
 */
public class PropertiesData {
	private static PropertiesData mInstance = null;
	private Properties mProperties = new Properties();

	public static PropertiesData getInstance() {
		if (mInstance == null) {
			mInstance = new PropertiesData();
		}
		return mInstance;
	}

	private PropertiesData() {
		try {
			InputStream is = SuperTools.getInstance().getCurActivity().getAssets().open("config.properties");
			mProperties.load(new InputStreamReader(is, StandardCharsets.UTF_8));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "" for a missing key.
	 */
	public String getString(String key) {
		return mProperties.getProperty(key, "");
	}

	/**
	 * The value of key is a template whose %s are filled with args in order.
	 */
	public String getString(String key, Object... args) {
		return String.format(getString(key), args);
	}
}
