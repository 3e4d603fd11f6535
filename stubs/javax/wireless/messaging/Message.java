// Stand-in for the WMA (JSR 120) API that a phone provides: only what this project uses.
package javax.wireless.messaging;

public interface Message {
}
