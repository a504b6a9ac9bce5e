package apps.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	private final Properties props = new Properties();

	public void initResRawPropFile(Context context, int rawId) {
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			props.load(in);
			in.close();
		} catch (IOException e) {
			Logger.e("PropertiesUtil", "raw resource " + rawId + ": " + e);
		}
	}

	public Properties getPropsObj() {
		return props;
	}
}
