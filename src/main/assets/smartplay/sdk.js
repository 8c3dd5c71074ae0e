/*
 * Built-in player script of the SDK: a plain stand-in for the ad server's player. It fetches and
 * plays no video; it keeps the options that the app hands it, shows the header text, counts a
 * ten-second ad down while it plays and reports back through window.androidAppProxy.
 */
(function () {
    var AD_DURATION_MS = 10000;
    var players = {};

    function now() {
        return new Date().getTime();
    }

    function Player() {
        var self = this;
        this.options = null;
        this.started = false;
        this.remaining = AD_DURATION_MS;
        this.timer = null;
        this.controller = {
            sizeManager: {
                expandContainer: function () {
                    self.container().style.height = '100vh';
                }
            }
        };
    }

    Player.prototype.container = function () {
        return document.getElementById('smartplay');
    };

    Player.prototype.adInfo = function (type) {
        return {
            event: {type: type, issuer: 'SmartPlay', timestamp: now()},
            info: {currentClip: 1, totalClips: 1, duration: AD_DURATION_MS / 1000, offset: Math.round((AD_DURATION_MS - this.remaining) / 1000)}
        };
    };

    Player.prototype.report = function (type) {
        androidAppProxy.onEventCallback(JSON.stringify(this.adInfo(type)));
    };

    Player.prototype.setup = function (options) {
        var self = this;
        this.options = options;
        if (options.styleSheet) {
            var link = document.createElement('link');
            link.rel = 'stylesheet';
            link.href = options.styleSheet;
            document.head.appendChild(link);
        }
        this.container().textContent = options.headerText;
        this.container().onclick = function () {
            var target = typeof options.adRequest === 'string' ? options.adRequest : options.adRequest.tag;
            androidAppProxy.onClickThruCallback(target, true);
        };
        this.report('AdLoaded');
        androidAppProxy.onPrefetchCompleteCallback();
    };

    Player.prototype.playAd = function () {
        var self = this;
        if (!this.options || this.timer !== null || this.remaining <= 0) {
            return;
        }
        if (!this.started) {
            this.started = true;
            androidAppProxy.onStartCallback();
            this.report('AdSlotStart');
            this.report('AdSlotStarted');
        }
        this.resumedAt = now();
        this.timer = setTimeout(function () {
            self.timer = null;
            self.remaining = 0;
            self.report('AdSlotComplete');
            androidAppProxy.onEndCallback();
        }, this.remaining);
        this.report('AdPlaying');
    };

    Player.prototype.pauseAd = function () {
        if (this.timer !== null) {
            clearTimeout(this.timer);
            this.timer = null;
            this.remaining -= now() - this.resumedAt;
            this.report('AdPaused');
        }
    };

    Player.prototype.getAdInfo = function () {
        return this.adInfo(this.timer !== null ? 'AdPlaying' : 'AdPaused');
    };

    Player.prototype.clickThruAccept = function () {
        this.report('AdClickThru');
    };

    Player.prototype.clickThruRejected = function () {
    };

    Player.prototype.handshakeVersion = function (version) {
        return version;
    };

    window.SmartPlay = function (index) {
        return players[index] || (players[index] = new Player());
    };

    window.observeIntersectionCallback = function (entries) {
        window.lastIntersection = entries[0].boundingClientRect;
    };
})();
