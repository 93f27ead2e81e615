/*
 * Loads classes by name and instantiates them through reflection, turning lookup and access
 * failures into Exceptions with a readable message. loadClass picks either a module class loader
 * or Class.forName, and the two private factories build on it. createInstance uses the no-argument
 * constructor, while instantiate uses a constructor matched by parameter types. main exercises
 * both factories.
 */
package com.renletro.foundation.utils;

import com.renletro.foundation.dbutil.proxy.ConnectionProxy;
import com.renletro.framework.module.res.java.ModuleJavaClassLoader;
import com.renletro.framework.module.runtime.ModuleURL;

import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ClassUtils {

    /**
     * 装载一个类
     * @param className       类名
     * @return                类
     */
    private static Class loadClass(final String className) throws ClassNotFoundException {
        // A name that ModuleURL reports as a module URL goes to ModuleJavaClassLoader, and any
        // other name goes to Class.forName. Every Throwable is rethrown unchanged through
        // sneakyThrow, so a ClassNotFoundException reaches the callers' catch blocks unwrapped.
        try {
            ModuleURL url = new ModuleURL(className);
            return url.isModuleUrl() ? ModuleJavaClassLoader.load(url) : Class.forName(className);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as it is without being
     * declared. The RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * 初始化一个构造方法
     * @param typeName        类型名称
     * @param paramterTypes   参数类型数组
     * @param args            参数数组
     * @return                可获得的对象
     * @throws Exception      数据异常
     */
    private static Object instantiate(final String typeName, final Class[] paramterTypes, final Object... args) throws Exception {
        // getConstructor finds only a public constructor whose parameters exactly match
        // paramterTypes. NoSuchMethodException and InvocationTargetException are not caught here
        // and leave through the throws clause unchanged.
        try {
            return loadClass(typeName).getConstructor(paramterTypes).newInstance(args);
        } catch (ClassNotFoundException e) {
            throw new Exception("类 [" + typeName + "] 不存在");
        } catch (IllegalAccessException e) {
            throw new Exception("实例化失败，请确认类 [" + typeName + "] 存在一个public并且参数为空的构造方法");
        } catch (InstantiationException e) {
            throw new Exception("实例化失败，请确认类 [" + typeName + "] 存在一个public并且参数为空的构造方法");
        }
    }

    /**
     * 初始化一个构造方法
     * @param typeName        类型名称
     * @return                初始化后的相应类型实例
     * @throws Exception      数据异常
     */
    private static Object createInstance(final String typeName) throws Exception {
        // The name is trimmed before loading, but the error messages quote it as it was passed in.
        try {
            return loadClass(typeName.trim()).newInstance();
        } catch (ClassNotFoundException e) {
            throw new Exception("类 [" + typeName + "] 不存在");
        } catch (IllegalAccessException e) {
            throw new Exception("实例化失败，请确认类 [" + typeName + "] 存在一个public并且参数为空的构造方法");
        } catch (InstantiationException e) {
            throw new Exception("实例化失败，请确认类 [" + typeName + "] 存在一个public并且参数为空的构造方法");
        }
    }

    public static void main(String[] args) throws Exception {

        JComponent component = (JComponent) createInstance(JButton.class.getName());
        System.out.println(component.getClass().getName());

        // new Object[1] supplies one null argument, matching the single Connection parameter.
        ConnectionProxy proxy = (ConnectionProxy) instantiate(ConnectionProxy.class.getName(), new Class[]{Connection.class}, new Object[1]);
        System.out.println(proxy.getClass().getName());
    }
}
