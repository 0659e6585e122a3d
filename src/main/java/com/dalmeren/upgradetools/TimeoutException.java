/*
 * Checked exception type with no fields or message of its own.
 */
package com.dalmeren.upgradetools;

@SuppressWarnings("serial")
class TimeoutException extends Exception {
}
