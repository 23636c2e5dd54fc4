package pribevan.enums;

/*
 * used for identify which type of operation specified by user action
 */
public enum AppActionEnum {
	UPDATEPANEL,
	UPDATECOVERFLOWANDLYRIC,
	UPDATEDESCRIPTION,
	NOTIFY
	
}
