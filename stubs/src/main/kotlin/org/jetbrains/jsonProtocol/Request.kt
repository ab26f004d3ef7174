// Stand-in for the JSON protocol library: a protocol request message.
package org.jetbrains.jsonProtocol

interface Request<RESULT>
