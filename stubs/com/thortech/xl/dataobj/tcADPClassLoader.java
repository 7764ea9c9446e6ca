// Stand-in for com.thortech.xl.dataobj.tcADPClassLoader, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj;

/** Loads the adapters' classes; the stand-in finds them on the program's class path. */
public class tcADPClassLoader extends ClassLoader {

    private static tcADPClassLoader loader;

    private tcADPClassLoader() {
        super(tcADPClassLoader.class.getClassLoader());
    }

    public static synchronized tcADPClassLoader getClassLoader() {
        if (loader == null) {
            loader = new tcADPClassLoader();
        }
        return loader;
    }

    public static tcADPClassLoader getClassLoader(tcDataBase database) {
        return getClassLoader();
    }

    /** Drops the loader, so that the next one loads the adapters anew. */
    public static synchronized void destroyClassLoader() {
        loader = null;
    }

    /** The class of that name, found on the program's class path. */
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return getParent().loadClass(name);
    }

    /** An instance of the adapter class of an event. */
    public Object loadAdapter(long eventKey, String className, boolean initialize) throws ReflectiveOperationException {
        return Class.forName(className, initialize, this).newInstance();
    }
}
