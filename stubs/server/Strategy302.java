// Stand-in for the CRM server's strategy protocol 302: answers strategy.json
// ({get, post, action, ws} as G302StrategyModel reads it).
package server;

public class Strategy302 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        return Reply.ok(request.mServer.readJson("strategy.json"));
    }
}
