// Stand-in for the platform's appointment and task writer (not the platform's code): stores the
// item in the object, whose begin and planned date are read from it.
package persistent;

import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.TaskItem;

public class TerminContactHelper {
    public static void WriteTerminData(IObjectInfo termin, KalenderItem kalender_item) {
        termin.SetDaten(4810, kalender_item);
    }

    public static void WriteAufgabeData(IObjectInfo aufgabe, TaskItem task_item) {
        aufgabe.SetDaten(12410, task_item);
    }
}
