package com.dalmeren.ispupgradetools;

import android.os.Handler;

import java.io.IOException;

public class ISPUpdate {
	private ISPUpdate(){}
	 private static  ISPUpdate ispUpdate = new ISPUpdate();
	 public static ISPUpdate getInstance(){
		 return ispUpdate;
	 }
	 
	 private Handler _handler;
	 
	 public static final int UPDATE_SUCESS  = 0x0201; 
	 
	 public void update59(Handler handler,final String filePath ){
		 
		 _handler = handler;
		 FileTransfer.getInstance().filePath = filePath;
		 
		 new Thread(){
			 @Override
			 public void run() {
				try {
					FileTransfer.getInstance().intoISP59();
					 FileTransfer.getInstance().transfer();
					 FileTransfer.getInstance().outISP59();
					 
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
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
					 FileTransfer.getInstance().transfer();
					 FileTransfer.getInstance().outISP();
					 
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 }.start();
	 }
	 
	 public void update(Handler handler ){
		 
		 _handler = handler;
		 FileTransfer.getInstance().filePath = "/storage/sdcard0/uposapp_m.bin";
		 
		 new Thread(){
			 @Override
			 public void run() {
				try {
					FileTransfer.getInstance().intoISP();
					 FileTransfer.getInstance().transfer();
					 FileTransfer.getInstance().outISP();
					 
					 _handler.sendEmptyMessage(UPDATE_SUCESS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 }.start();
	 }
	 
}
