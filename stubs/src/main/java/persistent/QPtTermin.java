// Stand-in for the platform's persistent class QPtTermin (not the platform's code): a class token.
package persistent;

public class QPtTermin extends QPtObject {
}
