/*
 * Factory the database framework calls to build the login helper. LoginDao is registered on the
 * helper before it is returned, and the extra params are not used.
 */
package com.dravilix.topvideo.core.login.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

/**
 * Opens login_data.db with the login and platform tables of {@link LoginDao}.
 */
public class LoginDaoSpec implements ISQLiteHelperFactory {

	@Override
	public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
		BasicSQLiteHelper helper = new LoginSQLiteHelper(context);
		helper.registerDao(LoginDao.class);
		return helper;
	}
}
