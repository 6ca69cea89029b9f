/* Stand-in for the OA host's mobile-mode custom function script (the host is not available): FunctionHandler inserts each custom function before the closing "\n});". */
var Mobile_NS = window.Mobile_NS || {};
$.extend(Mobile_NS, {
/* ### seedFn990001 ### */
seedFn990001 : function(name) { return "hello " + name; },
/* ### seedFn990001 ### */
});
