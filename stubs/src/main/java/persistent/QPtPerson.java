// Stand-in for the platform's persistent class QPtPerson (not the platform's code): a class token.
package persistent;

public class QPtPerson extends QPtObject {
}
