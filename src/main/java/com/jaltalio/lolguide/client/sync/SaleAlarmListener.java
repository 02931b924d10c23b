/*
 * Callbacks for the result of registering or unregistering a single sale alarm; each task calls
 * one method of its pair when it finishes.
 */
package com.jaltalio.lolguide.client.sync;

/**
 * 세일 알람 설정/해제에 대한 리스너
 */
public interface SaleAlarmListener
{
	public abstract void onRegistered(SaleAlarm alarm);
	
	public abstract void onRegisterFailed(SaleAlarm alarm);
	
	public abstract void onUnregistered(SaleAlarm alarm);
	
	public abstract void onUnregisterFailed(SaleAlarm alarm);
}
