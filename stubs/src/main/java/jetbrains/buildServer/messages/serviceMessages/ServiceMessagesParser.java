// Stand-in for the TeamCity service-messages library: splits text into lines and parses the ##teamcity[...] ones.
package jetbrains.buildServer.messages.serviceMessages;

import java.text.ParseException;

public class ServiceMessagesParser {
  public void parse(String text, ServiceMessageParserCallback callback) {
    for (String line : text.split("\r?\n")) {
      if (line.isEmpty()) continue;
      try {
        ServiceMessage message = ServiceMessage.parse(line);
        if (message == null) callback.regularText(line);
        else callback.serviceMessage(message);
      }
      catch (ParseException e) {
        callback.parseException(e, line);
      }
    }
  }
}
