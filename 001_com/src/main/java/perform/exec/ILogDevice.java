/*
 * Takes each character the stream reader keeps, one call per character.
 */
package perform.exec;

interface ILogDevice {
	void log( char chr );
}
