/* Stand-in for the maker's sb utility library (sb.timer.TimerEvent): the event handed to a TimerAction. */
package sb.timer;

public class TimerEvent {
}
