// Stand-in for Apache Cordova 2.x's cordova.js (outside code), the page side of its bridge: exec goes
// out through prompt() with "gap:" + [service, action, callbackId, async]; replies come back through
// callbackSuccess.
var cordova = {
    callbackId: 0,
    callbacks: {},
    exec: function (success, fail, service, action, args) {
        var id = service + cordova.callbackId++;
        cordova.callbacks[id] = {success: success, fail: fail};
        prompt(JSON.stringify(args || []), "gap:" + JSON.stringify([service, action, id, true]));
    },
    callbackSuccess: function (id, result) {
        var cb = cordova.callbacks[id];
        delete cordova.callbacks[id];
        if (cb && cb.success) {
            cb.success(result.message);
        }
    }
};
