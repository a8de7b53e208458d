package cn.jiguang.wakesdk.instance;

public final class SingletonHolder {
    private static SingletonHolder instance = null;

    private SingletonHolder() {
    }

    /**
     * Synchronized on the class, so only one instance is ever created.
     */
    public static synchronized SingletonHolder getInstance() {
        if (instance == null) {
            instance = new SingletonHolder();
        }
        return instance;
    }
}
