/*
 * Deserializes Java objects from a stream, looking up each class named in the stream through the
 * ClassLoader given to the constructor rather than the default lookup.
 */
package kaer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {
    private final ClassLoader classLoader;

    ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader)
	    throws IOException {
	super(in);
	this.classLoader = classLoader;
    }

    @Override
    public Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
	// The initialize argument is false, so a class found here does not run its static initializers
	// at this point.
	Class clazz = Class.forName(osc.getName(), false, classLoader);
	return clazz != null ? clazz : super.resolveClass(osc);
    }
}
