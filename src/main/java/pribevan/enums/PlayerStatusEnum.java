/*
 * Names four player states: idle, play, pause and prepare.
 */
package pribevan.enums;

public enum PlayerStatusEnum {
	IDLE,
	PLAY,
	PAUSE,
	PREPARE
}
