/*
 * Holds one ImageStrategy; setStrategy returns the holder, so creation and assignment chain as
 * withStrategy does.
 */
package imageloader;

public class LoaderHolder {
    private ImageStrategy strategy;

    public ImageStrategy getStrategy() {
        return strategy;
    }

    public LoaderHolder setStrategy(ImageStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public static LoaderHolder withStrategy(ImageStrategy strategy) {
        return new LoaderHolder().setStrategy(strategy);
    }
}
