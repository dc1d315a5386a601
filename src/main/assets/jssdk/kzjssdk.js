// Site JS SDK bundled with the app: answers SOHUZ.api.page_info() for the page client.
(function () {
    function isIndexPage() {
        var metas = document.getElementsByTagName('meta');
        for (var i = 0; i < metas.length; i++) {
            if (metas[i].getAttribute('name') === 'kz-page' && metas[i].getAttribute('content') === 'index') {
                return true;
            }
        }
        return false;
    }

    window.SOHUZ = {
        api: {
            page_info: function () {
                return {isIndex: isIndexPage(), url: location.href, title: document.title};
            }
        }
    };
})();
