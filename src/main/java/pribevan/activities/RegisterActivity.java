/*
 * Declares an activity with no members of its own, so it has only the behaviour inherited from
 * SherlockFragmentActivity.
 */
package pribevan.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RegisterActivity extends SherlockFragmentActivity {

}
