/*
 * Stand-in for the zbar half of the barcode scanner library (me.dm7.barcodescanner.zbar), whose
 * native zbar libraries do not load on this JVM: the text of one code read by ZBarScannerView.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

	private final String contents;

	public Result(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
