// Stand-in for the CRM server's upgrade protocol 301: the current release of each app in
// upgrade.json ({info:[{ver, url, packagename, tips}]} as G301UpdateModel reads it); the client
// compares the version with its own.
package server;

public class Upgrade301 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        return Reply.ok(request.mServer.readJson("upgrade.json"));
    }
}
