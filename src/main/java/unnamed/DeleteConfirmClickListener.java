package unnamed;

import android.view.View;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.dialog.DeleteItems;

/**
 * Delete button of DeleteItems: deletes the tracks whose ids came in "items", then closes the
 * dialog. From Android 11 on the system asks first; its answer comes back through
 * DeleteItems.onActivityResult.
 */
public class DeleteConfirmClickListener implements View.OnClickListener, MediaUtils.OperationCallback
{
	private final DeleteItems dialog;

	public DeleteConfirmClickListener(DeleteItems dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		MediaUtils.deleteFiles(dialog, DeleteItems.getItems(dialog), true, this);
	}

	@Override
	public void onComplete(boolean result)
	{
		dialog.finish();
	}

	@Override
	public void onCancel()
	{
		dialog.finish();
	}
}
