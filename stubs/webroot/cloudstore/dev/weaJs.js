/* weaJs: small page helpers that init.js offers the apps (load a script or a style sheet once). */
(function (w) {
	if (w.weaJs) {
		return;
	}
	var loaded = {};
	w.weaJs = {
		loadJs: function (src, callback) {
			if (loaded[src]) {
				return callback && callback();
			}
			var js = document.createElement("script");
			js.src = src;
			js.onload = function () {
				loaded[src] = true;
				if (callback) {
					callback();
				}
			};
			document.head.appendChild(js);
		},
		loadCss: function (href) {
			if (loaded[href]) {
				return;
			}
			loaded[href] = true;
			var css = document.createElement("link");
			css.rel = "stylesheet";
			css.href = href;
			document.head.appendChild(css);
		}
	};
})(window);
