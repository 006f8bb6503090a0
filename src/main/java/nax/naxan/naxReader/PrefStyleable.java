package nax.naxan.naxReader;

/**
 * The custom attribute sets read by the Pref*Row views; each row reads its array by index.
 */
public final class PrefStyleable {
	/**
	 * Each field is the same array as its R.styleable counterpart, so R.styleable attribute
	 * indices apply to it unchanged.
	 */
	public static final int[] ARRAY_ROW = R.styleable.ARRAY_ROW;
	public static final int[] CHECK_BOX_LIST_ROW = R.styleable.CHECK_BOX_LIST_ROW;
	public static final int[] CHECK_BOX_ROW = R.styleable.CHECK_BOX_ROW;
	public static final int[] COLOR_ROW = R.styleable.COLOR_ROW;
	public static final int[] EDIT_TEXT_ROW = R.styleable.EDIT_TEXT_ROW;
	public static final int[] linkRowStyle = R.styleable.linkRowStyle;
	public static final int[] optionListStyle = R.styleable.optionListStyle;

	/**
	 * Holds constants only and cannot be instantiated.
	 */
	private PrefStyleable() {
	}
}
