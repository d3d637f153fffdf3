package cn.teltaren.android.qtapplib.thread;

/**
 * A Runnable that carries a name, so pool threads and logs can tell tasks apart. Subclasses
 * implement run().
 */
public abstract class NamedRunnable implements Runnable {

    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "NamedRunnable[" + name + "]";
    }
}
