/*
 * Saves a drawn signature when its dialog is confirmed. The image is written twice into the
 * owner's signature directory, at quality 100 with a .high suffix and at quality 10 as the main
 * file, and both names go to the owner's callback.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.external.CustomClasses.SimpleDrawView;


import java.util.UUID;

class SignatureSaveListener implements DialogInterface.OnClickListener
{
final ParamValueClickListener owner;
final SimpleDrawView saver;

SignatureSaveListener(ParamValueClickListener owner, SimpleDrawView saver)
{
	this.owner = owner;
	this.saver = saver;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
	// Reusing the name kept in the button's tag makes a later save overwrite the same files; a new
	// sig_ name with a random UUID is made only when none is stored.
	String fileName = owner.button.getTag() == null ? null : String.valueOf(owner.button.getTag());

	String filePath = AppUtils.getSignatureDir(owner.value, owner.context);

	AppUtils.ensureDirectory(filePath);

	if(TextUtils.isEmpty(fileName))
		fileName = StringHelper.builder("sig_").append(UUID.randomUUID().toString()).append(".jpg").toString();

	String fullPath;
	// high-quality copy
	fullPath = filePath + fileName + ".high";

	saver.saveImage(fullPath, 100);

	// compressed copy, used as the main file
	fullPath = filePath + fileName;

	boolean b = saver.saveImage(fullPath, 10);

	// The tag is updated only when the compressed main file was written.
	if (b)
		owner.button.setTag(fileName);

	owner.callback.load(fileName + ".high");
	owner.callback.load(fileName);
}
}
