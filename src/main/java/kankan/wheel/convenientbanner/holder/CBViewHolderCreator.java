/*
 * Factory interface whose single method creates a holder instance.
 */
package kankan.wheel.convenientbanner.holder;

/**
 * holder generation
 * 
 */
public interface CBViewHolderCreator<Holder> {
	public Holder createHolder();
}
