package unnamed;

import android.view.View;

import com.selneria.jetaudio.dialog.DeleteItems;

/**
 * Cancel button of DeleteItems: closes the dialog without deleting.
 */
public class DeleteCancelClickListener implements View.OnClickListener
{
	private final DeleteItems dialog;

	public DeleteCancelClickListener(DeleteItems dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.finish();
	}
}
