/*
 * Turns a row's info button back on when run; RowInfoClickListener posts it 100 ms after disabling
 * the button.
 */
package filebrowser;

@SuppressWarnings("WeakerAccess")
public final class EnableButtonTask implements Runnable {

	public final FileRowViewHolder holder;

	@Override
	public final void run () {
		holder.infoButton.setEnabled(true);
	}

	public EnableButtonTask (FileRowViewHolder holder) {
		this.holder = holder;
	}
}
