/*
 * Declares an empty parameter class with no fields or methods.
 */
package de.zenlatro.caldav.database.param;

public class CaldavTaskParam
{
}
