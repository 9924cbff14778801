// Stand-in for the platform's persistent class QPtObject (not the platform's code): a class token.
package persistent;

public class QPtObject {
}
