/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's TransactionParameters: a value holder.
 */
package matrix.db;

public class TransactionParameters {
	private boolean update;
	private String ceStamp;

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setCeStamp(String ceStamp) {
		this.ceStamp = ceStamp;
	}
}
