/** The application starts on first use, so a test can set Main.is_test before Main.onCreate runs. */
@LazyApplication(LazyApplication.LazyLoad.ON)
package ir.ralvodex.main;

import org.robolectric.annotation.experimental.LazyApplication;
