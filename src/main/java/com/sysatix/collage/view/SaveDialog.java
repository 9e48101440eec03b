/*
 * Shows progress while the collage panel is written to a JPEG file on a worker thread, then
 * optionally opens a share chooser. save clears sticker selection, shows the dialog and starts the
 * thread. The thread reports progress 0, 10, 80 and 100 through a Handler created on the calling
 * thread, then always sends Integer.MAX_VALUE, which closes the dialog. localUri is set only after
 * the file is written and scanned, so sharing and the saved-path toast happen only on success.
 */
package com.sysatix.collage.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.sysatix.collage.BaseActivity;
import com.sysatix.collage.CollageActivity;
import com.sysatix.collage.R;
import com.sysatix.collage.model.Configuration;

import java.io.File;

public class SaveDialog extends ProgressDialog {

	private CollageActivity activity;
	private boolean share;
	private Uri localUri;
	private File file;

	public SaveDialog(CollageActivity context, boolean share) {
		super(context);
		this.activity = context;
		this.share = share;
		setTitle(R.string.save_dialog_title);
		setCancelable(true);
		setMax(100);
	}

	@SuppressLint("HandlerLeak")
	public void save() {
		// Clears the active state of all stickers before the panel is drawn to file.
		activity.getFuncyPanel().resetAllStickerActive(false);
		show();
		// Values up to 100 are progress; anything above signals completion
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what <= 100) {
					setProgress(msg.what);
				} else {
					try {
						hide();
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (share && localUri != null) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, localUri);
						intent.setType("image/jpeg");
						getContext().startActivity(Intent.createChooser(intent, "Share"));
					}
					// localUri is set only once the file is written, so a failed save says nothing here.
					if (localUri != null) {
						Toast.makeText(activity, "Image has been save to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					int progress = 0;
					handler.sendEmptyMessage(progress);
					
					long now = System.currentTimeMillis(); 
					// The file is named by the current time to the second, so two saves in the
					// same second get the same name.
					String fileName = DateFormat.format("yyMMdd_kkmmss", now).toString() + ".jpg";
					file = new File(BaseActivity.IMAGE_DIRECTORY, fileName);
					file.getParentFile().mkdirs();
					
					progress += 10;
					handler.sendEmptyMessage(progress);
					
					int size;
					// The image is square, 1024 or 512 pixels per side depending on the
					// configuration.
					if (Configuration.getInstance(activity).bigPicture) {
						size = 1024;
					} else {
						size = 512;
					}
					
					// When saveToFile returns false, progress stops at 10 and localUri stays
					// unset.
					if (activity.getFuncyPanel().saveToFile(file, size, size)) {
						progress += 70;
						handler.sendEmptyMessage(progress);
						
						activity.scanFile(file.getAbsolutePath());
						
						progress += 20;
						localUri = Uri.fromFile(file);
						handler.sendEmptyMessage(progress);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					localUri = null;
				}
				// Sent after failures too, so the dialog always closes.
				handler.sendEmptyMessage(Integer.MAX_VALUE);
			}
		}.start();
	}
	
}
