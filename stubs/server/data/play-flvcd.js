/*
 * Stand-in for the video page parse script ("flvcd") that the app's server hands out and the app ships as
 * assets/VideoParser/flvcd.zip: FlvcdVideoParser loads it into its hidden WebView and calls jiexi(...) for
 * each page address. It answers an address that is itself a media file (an http(s) url whose path ends in
 * .mp4) with that address as the play url, and anything else with NOT_SUPPORT_URL, through the app's
 * bridge topvFlvcdPlugin (FlvcdJavaScriptBridge).
 */
var JS_VERSION = '262';

function AppInit() {
    topvFlvcdPlugin.returnJsVersion(JS_VERSION);
}

/* the bridge's answer to parseDravilix(...) page requests; this script asks for no pages */
function AppCallback(syn, responses, seq) {
}

function jiexi(url, definition, unused1, unused2, seq, videoFormat, resultFormat, display, channel, uuid, user) {
    topvFlvcdPlugin.startParse(seq, 0);
    if (/^https?:\/\/[^\/?#]+\/[^?#]*\.mp4([?#].*)?$/i.test(url)) {
        topvFlvcdPlugin.playDravilix2(url, url, seq, '');
    } else {
        topvFlvcdPlugin.onParseEnd(seq, JSON.stringify({error: 1, code: 'NOT_SUPPORT_URL'}));
    }
}

AppInit();
