// Stand-in for the TeamCity service-messages library: what the parser hands each piece of text to.
package jetbrains.buildServer.messages.serviceMessages;

import java.text.ParseException;

public interface ServiceMessageParserCallback {
  void regularText(String text);

  void parseException(ParseException e, String text);

  void serviceMessage(ServiceMessage message);
}
