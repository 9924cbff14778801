// Stand-in for the platform's persistent class QPtBearbeiter (not the platform's code): a class token.
package persistent;

public class QPtBearbeiter extends QPtObject {
}
