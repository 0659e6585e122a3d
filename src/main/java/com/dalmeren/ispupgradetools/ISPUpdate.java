/*
 * Starts a firmware upgrade on a background thread and reports the outcome through an Android
 * Handler. Each entry point stores the handler, writes the file path into the shared FileTransfer
 * instance, then runs the enter step, transfer and the exit step in that order, the exit step in a
 * finally block so it runs even when transfer throws.
 */
package com.dalmeren.ispupgradetools;

import android.os.Handler;

import java.io.IOException;

public class ISPUpdate {
	private ISPUpdate(){}
	 private static  ISPUpdate ispUpdate = new ISPUpdate();
	 public static ISPUpdate getInstance(){
		 return ispUpdate;
	 }
	 
	 /**
	  * Read by the worker thread only when it finishes, so a later call replaces the handler an
	  * earlier thread posts to.
	  */
	 private Handler _handler;
	 
	 /**
	  * Sent as empty messages; the Handler's owner compares msg.what with these codes.
	  */
	 public static final int UPDATE_SUCESS  = 0x0201; 
	 public static final int UPDATE_FAIL  = 0x0202; 
	 
	 /**
	  * Uses the Gpi-based intoISP59 and outISP59 sequence instead of intoISP and outISP.
	  */
	 public void update59(Handler handler,final String filePath ){
		 
		 _handler = handler;
		 FileTransfer.getInstance().filePath = filePath;
		 
		 new Thread(){
			 @Override
			 public void run() {
				try {
					FileTransfer.getInstance().intoISP59();
					 try {
						 FileTransfer.getInstance().transfer();
					 } finally {
						 FileTransfer.getInstance().outISP59();
					 }
					 
					 // Reached only when transfer and outISP59 both return normally.
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					// An InterruptedException posts no message, so the handler hears nothing in
					// that case.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from transfer arrives here after outISP59 has already run in
					// the finally block.
					_handler.sendEmptyMessage(UPDATE_FAIL);
				}
			 }
		 }.start();
	 }
	 
	 public void update(Handler handler,final String filePath ){
		 
		 _handler = handler;
		 FileTransfer.getInstance().filePath = filePath;
		 
		 new Thread(){
			 @Override
			 public void run() {
				try {
					FileTransfer.getInstance().intoISP();
					 try {
						 FileTransfer.getInstance().transfer();
					 } finally {
						 FileTransfer.getInstance().outISP();
					 }
					 
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					_handler.sendEmptyMessage(UPDATE_FAIL);
				}
			 }
		 }.start();
	 }
	 
	 public void update(Handler handler ){
		 
		 _handler = handler;
		 // Same as update(Handler, String), but with a fixed file path.
		 FileTransfer.getInstance().filePath = "/storage/sdcard0/uposapp_m.bin";
		 
		 new Thread(){
			 @Override
			 public void run() {
				try {
					FileTransfer.getInstance().intoISP();
					 try {
						 FileTransfer.getInstance().transfer();
					 } finally {
						 FileTransfer.getInstance().outISP();
					 }
					 
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					_handler.sendEmptyMessage(UPDATE_FAIL);
				}
			 }
		 }.start();
	 }
	 
}
