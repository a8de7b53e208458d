package cn.jiguang.wakesdk.instance;

public final class SingletonHolder {
    private static SingletonHolder instance = null;

    private SingletonHolder() {
    }

    /**
     * The static synchronized method and the class lock share one monitor, so only one instance is
     * ever created.
     */
    public static synchronized SingletonHolder getInstance() {
        SingletonHolder singletonHolder;
        synchronized (SingletonHolder.class) {
            if (instance == null) {
                instance = new SingletonHolder();
            }
            singletonHolder = instance;
        }
        return singletonHolder;
    }
}
