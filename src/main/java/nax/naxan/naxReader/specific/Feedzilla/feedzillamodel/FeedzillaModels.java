/*
 * An empty final class with no fields or methods.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

public final class FeedzillaModels {
}
