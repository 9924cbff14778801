// Stand-in for the platform's persistent class QPtAufgabe (not the platform's code): a class token.
package persistent;

public class QPtAufgabe extends QPtObject {
}
