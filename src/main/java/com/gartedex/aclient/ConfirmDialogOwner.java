package com.gartedex.aclient;

/**
 * The owner of a confirmation dialog built with ConfirmDialogClickListener: told which name the
 * user confirmed.
 */
interface ConfirmDialogOwner {
	void onConfirmed(String name);
}
