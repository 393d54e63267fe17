package com.brinofen.ivrclient.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a download record that SQLiteManager.saveToSDCard wrote to the shared sdata folder. Only
 * the classes such a record holds are loaded; any other class in the file is refused.
 */
public class BaseInfoInputStream extends ObjectInputStream {
	private static final List<String> RECORD_CLASSES = Arrays.asList(BaseInfo.class.getName(),
			HashMap.class.getName(), Integer.class.getName(), Number.class.getName(), String.class.getName());

	public BaseInfoInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!RECORD_CLASSES.contains(desc.getName())) {
			throw new InvalidClassException(desc.getName(), "not part of a download record");
		}
		return super.resolveClass(desc);
	}
}
