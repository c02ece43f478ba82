/*
 * For the length of one task, installs a security manager whose exit check throws instead of
 * letting the JVM halt. The previous manager is put back in finally, even when the task throws
 * something else.
 */
package org.cocos2dx.lib;

import java.security.Permission;

/** Catches System.exit in a test: runs the task and returns the status it exits with, or null. */
class ExitTrap {
	static class Exit extends SecurityException {
		final int status;

		Exit(int status_) {
			status = status_;
		}
	}

	static Integer status(Runnable task) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}

			// Allowing every other permission keeps the task's ordinary work from being blocked,
			// so only exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		});
		try {
			task.run();
			return null;
		} catch (Exit e) {
			return e.status;
		} finally {
			System.setSecurityManager(old);
		}
	}
}
