/* ecode's page config (written over spa/coms/ssoConfig/config.js): loads what ecode builds,
   cloudstore/dev/init.css and cloudstore/dev/init.js, into every page of the host. */
(function () {
	var stamp = new Date().getTime();
	var css = document.createElement("link");
	css.rel = "stylesheet";
	css.href = "/cloudstore/dev/init.css?v=" + stamp;
	document.head.appendChild(css);
	var js = document.createElement("script");
	js.src = "/cloudstore/dev/init.js?v=" + stamp;
	document.head.appendChild(js);
})();
