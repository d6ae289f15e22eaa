/*
 * Creates instances of T from class names or Class objects by calling each class's no-argument
 * constructor, and keeps them in the order they were built. Either constructor fills the list
 * right away, and loadFactoryString can add more entries later. gets returns the whole live list,
 * and get returns its first entry or null. Null names are skipped. A class that cannot be found or
 * built becomes a RuntimeException that carries the name.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import java.util.ArrayList;
import java.util.List;

public class FClassLoader<T> {

    private List<T> aFactorys;


    public FClassLoader(List<String> classNames) {
        aFactorys = new ArrayList<T>();
        if (classNames != null) {
            for (String className : classNames) {
                loadFactoryString(className);
            }
        }
    }


    public FClassLoader(Class<? extends T>... classNames) {
        aFactorys = new ArrayList<T>();
        if (classNames != null) {
            for (Class<? extends T> className : classNames) {
                loadFFactory(className);
            }
        }
    }


    public void loadFactoryString(String className) {
        if (className != null) {
            try {
                // The cast is unchecked, so an instance that is not a T is only detected later,
                // where a caller uses it as T.
                loadFFactory((Class<? extends T>) loadClass(className));
            }
            catch (ClassNotFoundException e) {
                throw new RuntimeException(String.format("FVFactory '%s' can NOT found.", className), e);
            }
        }
    }


    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Class c;
        try {
            c = getClass().getClassLoader().loadClass(className);
        }
        catch (ClassNotFoundException e) {
            // 再次尝试加载，之后改用Class.forName
            try {
                c = getClass().getClassLoader().loadClass(className);
            }
            catch (ClassNotFoundException e2) {
                c = Class.forName(className);
            }
        }
        return c;
    }


    private void loadFFactory(Class<? extends T> className) {
        if (className != null) {
            try {
                // Needs a reachable no-argument constructor. Any exception from the constructor is
                // caught below and wrapped together with the class name.
                aFactorys.add(className.newInstance());
            }
            catch (Exception e) {
                throw new RuntimeException(String.format("FClassLoader '%s' can NOT work", className.getName()), e);
            }
        }
    }


    public List<T> gets() {
        return aFactorys;
    }


    public T get() {
        return aFactorys.size() > 0 ? aFactorys.get(0) : null;
    }


}
