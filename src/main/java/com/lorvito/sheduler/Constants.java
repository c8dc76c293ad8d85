/*
 * Preference keys, database table and column names, state codes and activity result codes shared
 * by the scheduler; STATE_ACTIVE (0) and STATE_PAUSE (1) are the values compared against sc_state
 * and tm_state.
 */
package com.lorvito.sheduler;

public interface Constants
{
	String INTENT_SCHEDULER = "scheduler_event";
	String APP_PACKAGE = "app_package";
	String ACTIONS = "actions";

	String LOCK_EXT_MODES = "lock_ext_modes_item";

	/*
	 *
	 * TABLE SHEDULERS
	 * */
	String TABLE_SHEDULERS = "shedulers";
	String SC_NAME = "sc_name";
	String SC_STATE = "sc_state";
	String SC_DAYS = "sc_days";
	String SC_EMPTY = "sc_empty";

	/*
	 *
	 * TABLE TIMES
	 * */
	String TABLE_TIMES = "times";
	String TM_TIME = "tm_time";
	String TM_ACTION = "tm_action";
	String TM_STATE = "tm_state";
	String TM_SC_ID = "tm_sc_id";
	String TM_EMPTY = "tm_empty";

	/*
	 *
	 * STATES
	 */
	int STATE_ACTIVE = 0;
	int STATE_PAUSE = 1;

	/**
	 * Activity result codes
	 */
	int TIME_EDIT_BACK_CODE = 1001;
	int SCHEDULE_EDIT_BACK_CODE = 1002;
	int SCHEDULE_TIMES_BACK_CODE = 1003;
}
